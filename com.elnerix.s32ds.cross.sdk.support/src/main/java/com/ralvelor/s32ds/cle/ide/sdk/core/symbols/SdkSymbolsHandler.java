/*
 * Gathers the names of all symbols of one type across several holders, keeping holder order and
 * any duplicates between holders.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core.symbols;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class SdkSymbolsHandler
{
	/**
	 * A null langId selects only common symbols, the ones with an empty id. A non-null langId
	 * needs an exact match, so common symbols are then left out.
	 */
	public static List<String> getSymbolsNames(Collection<SdkSymbolsHolder> symbolHolders, SdkSymbolTypes type, String langId)
	{
		if (symbolHolders == null) {
			return Collections.emptyList();
		}
		
		return symbolHolders.stream()
				.flatMap((holder) -> holder.getSymbolsByType(type).stream())
				.filter((symbol) -> langId != null ? (langId.equals(symbol.getLangId())) : (symbol.isCommon()))
				.map(SdkSymbol::getSymbolName)
				.collect(Collectors.toList());
	}
}
