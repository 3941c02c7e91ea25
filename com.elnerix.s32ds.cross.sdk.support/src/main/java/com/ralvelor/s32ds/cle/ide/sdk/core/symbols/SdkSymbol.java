/*
 * Holds one named symbol with a language id and a link to the holder that created it, and writes
 * itself to XML. A null language id is stored as an empty string, and an empty id marks the symbol
 * as common.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core.symbols;

import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SdkSymbol
{
	private String symbolName;
	private final String langId;
	
	private final SdkSymbolsHolder holder;
	
	public final static String SYMBOL_ELEMENT = "symbol";
	public final static String NAME_ATTRIBUTE = "name";	
	public final static String LANG_ATTRIBUTE = "langId";
	public final static String TYPE_ATTRIBUTE = "type";
		
	/**
	 * Rejects a null name. The holder is kept as given, so getHolderToolChainId needs a non-null
	 * holder.
	 */
	public SdkSymbol(String symbolName, String langId, SdkSymbolsHolder holder)
	{
		Objects.requireNonNull(symbolName);
		this.symbolName = symbolName;
		this.langId = langId != null ? langId : "";
		this.holder = holder;
	}
	
	public String getSymbolName()
	{
		return symbolName;
	}
	
	public void setSymbolName(String symbolName)
	{
		this.symbolName = symbolName;
	}
	
	public String getLangId()
	{
		return langId != null ? langId : "";
	}
	
	public SdkSymbolsHolder getHolder()
	{
		return holder;
	}
	
	public String getHolderToolChainId()
	{
		return holder.getToolChainId();
	}
	
	public boolean isCommon()
	{
		if (langId == null || langId.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * The symbol does not record its own type, so the caller passes it in; SdkSymbolsHolder passes
	 * the key of the list that contains the symbol.
	 */
	public void convertToXml(Document document, Element symbolsElement, SdkSymbolTypes type)
	{
		Element symbolElement = document.createElement(SYMBOL_ELEMENT);
		symbolElement.setAttribute(NAME_ATTRIBUTE, getSymbolName());
		symbolElement.setAttribute(LANG_ATTRIBUTE, getLangId());
		symbolElement.setAttribute(TYPE_ATTRIBUTE, type.getName());
		symbolsElement.appendChild(symbolElement);
	}
}
