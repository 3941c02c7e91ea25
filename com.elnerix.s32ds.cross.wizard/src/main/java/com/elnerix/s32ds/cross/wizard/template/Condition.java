/*
 * Conditional process group that decides whether its processes run by evaluating the element's
 * condition attribute against the template's value store. The constructor splits the text into
 * tokens and checks the layout: operand, == or !=, operand, with comparisons joined by ** for and
 * or || for or. isConditionValueTrue expands macros in the operands, turns each comparison into a
 * truth byte and reduces the result with scan.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ConditionalProcessGroup;
import org.eclipse.cdt.core.templateengine.process.ProcessHelper;
import org.w3c.dom.Element;

public class Condition extends ConditionalProcessGroup {
	/**
	 * OPS is indexed by the OP_ codes below, so OPS[OP_AND] is **. The negative OP_TRUE and
	 * OP_FALSE cannot clash with these indexes inside the values array.
	 */
	final private static String OPS[] = new String [] {"**","||","==","!="};
	final private static byte OP_AND = 0; 
	final private static byte OP_OR  = 1; 
	final private static byte OP_EQ  = 2; 
	final private static byte OP_NE  = 3; 
	
	final private static byte OP_TRUE  = -1; 
	final private static byte OP_FALSE = -2; 
	
	final private String  condition; // data field from xml element
	
	/**
	 * Shared by all instances and increased once per single-element constructor call; the result
	 * is passed to the superclass as a running number.
	 */
	private static int condition_count = 0; // incremental value
	
	private  Set<String>   macros; // list of macros referred in this condition
	private  final ArrayList<String> tokens; // condition split to tokens
	private  final TemplateCore temp;
	
	/**
	 * With no condition text, isConditionValueTrue returns true for this group.
	 */
	public Condition(TemplateCore template,Element element[]) {
		super(template,element);
		condition=null;
		temp=template;
		tokens=null;
	}
	
	
	public Condition(TemplateCore templateCore, Element element) {
		super(templateCore,element, ++condition_count);
		temp=templateCore;
		condition = element.getAttribute("condition");
		tokens = split(condition);
		// A valid expression has 4k-1 tokens: a==b has three, and a==b||c!=d has seven.
		if(tokens == null || ((tokens.size()+1)%4!=0)) 
			throw new IllegalArgumentException("Bad IF condition: "+condition);
		for(int i=0;i<tokens.size();i++) {
			if(i%2==1) {
				String c = tokens.get(i);
				if(i%4==3) { // and,or
					if(!OPS[OP_AND].equalsIgnoreCase(c) && !OPS[OP_OR].equalsIgnoreCase(c))
						throw new IllegalArgumentException("Bad AND/OR condition: "+condition+" : "+c);
				} else {
					if(!OPS[OP_EQ].equalsIgnoreCase(c) && !OPS[OP_NE].equalsIgnoreCase(c))
					throw new IllegalArgumentException("Bad EQUALS condition: "+condition+" : "+c);	
				}
			}
		}
	}


	/**
	 * Cuts s at the earliest occurrence of any operator and trims the pieces, so a==x**b!=y gives
	 * a, ==, x, **, b, !=, y. Macro keys found in any token are added to macros.
	 */
	protected ArrayList<String> split(String s) {
		if(s==null || s.trim().length()==0)
			return null;
		ArrayList<String> cs = new ArrayList<String>();
		int pos=0;
		while(pos<s.length()) {
			int n=Integer.MAX_VALUE;
			for(int i=0;i<OPS.length;i++) {
				int m=s.indexOf(OPS[i],pos);
				if(m>=0 && m<n) n=m;
			}
			if(n==Integer.MAX_VALUE) { // copy last element
				cs.add(s.substring(pos).trim());
				break;
			}
			cs.add(s.substring(pos,n).trim());
		    pos=n+2;
			cs.add(s.substring(n,pos).trim());
		}
		if(macros==null)
			macros = new HashSet<String>();
		for(String x: cs) 
			macros.addAll(ProcessHelper.getReplaceKeys(x));
		return cs;
	}

	
	
	public boolean isConditionValueTrue() {
		if(condition==null || macros==null) // no condition 
			return true;
		
		Map<String, String> valueStore = temp.getValueStore();
		
		// every macro referred in the condition must have a value
		for(String x:macros) 
			if(valueStore.get(x) == null) // no such macro in valueStore
				return false;
		
		// integer value of condition: OP_TRUE or OP_FALSE
		byte values[] = new byte[(tokens.size()-1)/2];

		// values alternates truth bytes and operator codes; seven tokens give truth, operator,
		// truth.
		int cnt=0;
		
		for(int i=0;i<tokens.size(); i+=4) {
			String v1 = ProcessHelper.getValueAfterExpandingMacros(tokens.get(i),macros,valueStore);
			String v2 = ProcessHelper.getValueAfterExpandingMacros(tokens.get(i+2),macros,valueStore);
			
			if(tokens.get(i+1).equals(OPS[OP_EQ]))
				values[cnt++] = v1.equals(v2)?OP_TRUE:OP_FALSE;
			else if(tokens.get(i+1).equals(OPS[OP_NE]))
				values[cnt++] = v1.equals(v2)?OP_FALSE:OP_TRUE;
			else {
				S32DSWizardPlugin.logWarning("Bad condition sign (expected == or !=) : "+tokens.get(i+1));
				return false;
			}
			
			if(tokens.size()>i+3) {
				values[cnt++] = tokens.get(i+3).equals(OPS[OP_OR])?OP_OR:OP_AND;
			}
		}
		// Reducing the ANDs first gives ** higher precedence: T || F ** F becomes T || F, and then
		// T.
		values = scan(values,OP_AND);
		values = scan(values,OP_OR);
		
		if(values[0] == OP_TRUE)
			return true;
		return false;
	}


	/**
	 * Repeatedly folds the first operator equal to mode with its two neighbours and starts again
	 * from the beginning. It stops when no such operator is left or a single value remains.
	 */
	private static byte[] scan(byte values[], int mode) {
		boolean found = true;
		while(values!=null && values.length>2 && found) {
			byte out[]=new byte[values.length-2];
			int cnt=0;
			found = false;
			for(int i=0;i<values.length-2;i+=2) {
				if(values[i+1] == mode) { // found a condition
					if(mode==OP_AND) 
						out[cnt++] = values[i]==OP_TRUE && values[i+2]==OP_TRUE ? OP_TRUE:OP_FALSE;
					else
						out[cnt++] = values[i]==OP_TRUE || values[i+2]==OP_TRUE ? OP_TRUE:OP_FALSE;
					
					// i now points at the entry after the right operand, and the rest of the array
					// is copied from there unchanged.
					i+=3; // skip condition and jump to next entry
					
					while(cnt<out.length)
						out[cnt++] = values[i++]; // copy the rest
					values = out; // replace arrays
					found = true; // start scan all from beggining
					break;
				}
				else
					out[cnt++] = values[i];
					
				if(out.length>cnt) {
					out[cnt++] = values[i+1];
				}
					
			}
		}
		return values;
	}
	

	@Override
	public String toString() {
		return "[CONDITION : "+condition+"]";
	}
}
