/*
 * Describes the criteria SDK filtering reads: language, toolchains, cores, target platform and
 * host, plus an availability check flag. The two maps convert between language enums and their
 * serialized strings.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IToolChain;

public interface IFilterOptions {

    enum ELang{
        UNKNOWN,
        C,
        CPP,
        ALL;

        @Override
        public String toString() {
            // The text comes from lang2strMap, so C prints as "c only", not "c".
            return lang2strMap.get(this);
        }
    }

    static final String C = "c";
    static final String C_ONLY = "c only";
    static final String CPP = "c++";
    static final String ALL = "all";
    static final String UNDEF = "undefined";

    static final Map<ELang, String> lang2strMap = new EnumMap<ELang, String>(ELang.class) {
        private static final long serialVersionUID = 1L;
        {
            put(ELang.ALL, ALL);
            put(ELang.C, C_ONLY);
            put(ELang.CPP, CPP);
            put(ELang.UNKNOWN, UNDEF);
        }
    };

    /**
     * Both "c" and "c only" parse to C, so "c" does not survive a round trip through toString; the
     * null key, which HashMap permits, turns a missing language into UNKNOWN.
     */
    static final Map<String, ELang> str2langMap = new HashMap<String, IFilterOptions.ELang>() {
        private static final long serialVersionUID = 1L;
        {
            put(ALL, ELang.ALL);
            put(C, ELang.C);
            put(C_ONLY, ELang.C);
            put(CPP, ELang.CPP);
            put(UNDEF, ELang.UNKNOWN);
            put(null, ELang.UNKNOWN);
        }
    };

    /**
     * Get the selected language support.<br>
     *
     * @return language enum
     */
    public ELang getLang();

    /**
     * Returns required/supported toolchain list
     * @return tool chains
     */
    public IToolChain[] getToolChains();

    /**
     *
     * Returns required/supported cores list
     * @return cores
     */
    public String[] getCores();

    /**
     * Returns serialized toolchain string
     * ToolChain1,ToolChain2
     *
     * @return serialized toolchain string
     */
    public String getToolChainID();


    public boolean isCheckAvailability();


    /**
     * FilterOptions returns this lower-cased, or an empty string when unset.
     */
    public String getPlatform();


    public String getHost();

}
