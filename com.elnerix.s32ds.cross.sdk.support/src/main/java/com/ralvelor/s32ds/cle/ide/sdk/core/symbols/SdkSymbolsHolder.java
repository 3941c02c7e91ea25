/*
 * Keeps one holder's symbols in lists grouped by type, builds them from comma-separated strings or
 * string lists, and writes them to XML. Symbols added through the holder get this holder as their
 * owner. Within one type, a name is stored at most once per language id. SdkSymbolsHandler reads
 * the lists through getSymbolsByType, and each SdkSymbol writes its own XML element under the
 * symbols element made here.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core.symbols;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SdkSymbolsHolder
{
	private final String toolChainId;
	/**
	 * The EnumMap iterates in declaration order, so DEFINED entries are always visited before
	 * UNDEFINED ones.
	 */
	private Map<SdkSymbolTypes, List<SdkSymbol>> symbolsByType;
	
	public final static String SYMBOLS_ELEMENT = "symbols";

	public SdkSymbolsHolder(String toolChainId)
	{
		this.toolChainId = toolChainId;
		this.symbolsByType = new EnumMap<SdkSymbolTypes, List<SdkSymbol>>(SdkSymbolTypes.class);
	}

	/**
	 * A missing list is created and put back into the map. The new symbol is skipped when an entry
	 * of the same name and language id is already stored under this type.
	 */
	public void addSymbol(SdkSymbol symbol, SdkSymbolTypes type)
	{
		List<SdkSymbol> symbols = symbolsByType.get(type);
		if (symbols == null) {
			symbols = new LinkedList<>();
		}
		if (symbols.stream().noneMatch((s) -> symbol.getSymbolName().equals(s.getSymbolName())
				&& symbol.getLangId().equals(s.getLangId()) && getSymbolType(s).equals(type))) {
			symbols.add(symbol);
		}
		symbolsByType.put(type, symbols);
	}
	
	public void addSymbols(String symbolsString)
	{
		if (symbolsString == null) {
			return;
		}
		// Plain strings become DEFINED symbols with an empty, that is common, language id.
		addSymbols(symbolsString, "", SdkSymbolTypes.DEFINED);
	}
	
	/**
	 * @param symbolsString - the symbols to be added separated by comma
	 * @param languageId - the id of the language to which the code using the symbol applies
	 * @param type - the type of the symbol
	 */
	public void addSymbols(String symbolsString, String languageId, SdkSymbolTypes type)
	{
		if (symbolsString == null) {
			return;
		}
		
		// Example: " A, ,B ,A" splits and trims to "A", "", "B", "A". The empty name is dropped, A
		// and B are added, and the second A is skipped as a duplicate.
		Arrays.stream(symbolsString.split(","))
			.map(String::trim)
			.filter((symbolName) -> !symbolName.isEmpty())
			.map((symbolName) -> new SdkSymbol(symbolName, languageId, this))
			.forEach((symbol) -> addSymbol(symbol, type));
	}

	/**
	 * @param symbols - the symbols to be added
	 * @param languageId - the id of the language to which the code using the symbol applies
	 * @param type - the type of the symbols
	 */
	public void addSymbols(List<String> symbols, String languageId, SdkSymbolTypes type)
	{
		if (symbols == null) {
			return;
		}
		symbols.stream()
			.map(String::trim)
			.filter((symbolName) -> !symbolName.isEmpty())
			.map((symbolName) -> new SdkSymbol(symbolName, languageId, this))
			.forEach((symbol) -> addSymbol(symbol, type));	
	}

	/**
	 * Returns the live map, so changes made by callers alter this holder.
	 */
	public Map<SdkSymbolTypes, List<SdkSymbol>> getSymbols()
	{
		return symbolsByType;
	}

	public void removeSymbol(SdkSymbol symbol, SdkSymbolTypes type)
	{
		getSymbolsByType(type).remove(symbol);
	}

	/**
	 * A stored list is returned live. When no list exists, a new empty list is returned that is
	 * not stored, so additions to it are lost and removals find nothing.
	 */
	public List<SdkSymbol> getSymbolsByType(SdkSymbolTypes type)
	{
		List<SdkSymbol> symbols = symbolsByType.get(type);
		return symbols != null ? symbols : new LinkedList<>();
	}
	
	public String getToolChainId()
	{
		return this.toolChainId;
	}
	
	public void clear()
	{
		symbolsByType.clear();
	}
		
	public boolean isEmpty()
	{
		return symbolsByType.isEmpty();
	}
	
	/**
	 * A symbols element is appended even when the holder has no symbols.
	 */
	public void convertToXml(Document document, Element sdkElement)
	{
		Element symbolsElement = document.createElement(SYMBOLS_ELEMENT);
		
		for (Map.Entry<SdkSymbolTypes, List<SdkSymbol>> e : symbolsByType.entrySet()) {
			e.getValue().forEach((s) -> s.convertToXml(document, symbolsElement, e.getKey()));
		}
		
		sdkElement.appendChild(symbolsElement);
	}
	
	/**
	 * Returns the first type whose list contains this exact instance, since SdkSymbol keeps Object
	 * equality; returns null when no list contains it.
	 */
	public SdkSymbolTypes getSymbolType(SdkSymbol symbol)
	{
		for (Map.Entry<SdkSymbolTypes, List<SdkSymbol>> e : symbolsByType.entrySet()) {
			if (e.getValue().contains(symbol)) {
				return e.getKey();
			}
		}
		
		return null;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<SdkSymbolTypes, List<SdkSymbol>> e : symbolsByType.entrySet()) {
			e.getValue().forEach((s) -> sb.append(s.toString()).append('\n'));
		}
		
		return sb.toString();
	}	
}
