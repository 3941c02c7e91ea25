/*
 * Parses SDK version strings of one to three numeric parts plus an optional qualifier after the
 * third, and orders them. createVersion runs parseVersion, which picks the anchored pattern
 * matching the number of parts and rejects leading zeros, then builds the object with absent parts
 * left at -1. compareTo orders by the numeric parts and then the qualifier, and toString rebuilds
 * the dotted text from the parts present.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

public class SDKVersion implements Comparable<SDKVersion>{ 

	private static final String SEPARATOR = ".";
	/**
	 * Tried in order and all anchored, so at most one fits a string, chosen by its number of
	 * parts; a qualifier needs all three numbers, so "1.2.rc" matches none.
	 */
	private static final List<String> VERSION_PATTERNS = new ArrayList<>();
	
	static{ 
		VERSION_PATTERNS.add("^(\\d+)$");
		VERSION_PATTERNS.add("^(\\d+)(?:\\.(\\d+))$");
		VERSION_PATTERNS.add("^(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))$");
		VERSION_PATTERNS.add("^(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:\\.([a-zA-Z0-9_]+))$");
	}
	
	/**
	 * -1 marks an absent part and sorts before any parsed value, so "1.2" < "1.2.0".
	 */
	private int major = -1;
	private int minor = -1;
	private int micro = -1;
	private String qualifier = null;
	
	private SDKVersion(List<String> versionParts) { 
		// parseInt can still throw NumberFormatException for digit runs beyond int range.
		major = Integer.parseInt(versionParts.get(0));
		if(versionParts.size()>1) { 
			minor = Integer.parseInt(versionParts.get(1));
		}
		if(versionParts.size()>2) { 
			micro = Integer.parseInt(versionParts.get(2));
		}
		if(versionParts.size()>3) { 
			qualifier = versionParts.get(3);
		}
	}
	
	public static SDKVersion createVersion(String version) { 
		List<String> parsedVersion = null;
		try { 
			parsedVersion = parseVersion(version);
		}catch(IllegalArgumentException iae) { 
			throw iae;
		}
		return new SDKVersion(parsedVersion);
	}
	
	public static List<String> parseVersion(String version) { 
		List<String> parsedVersion = new ArrayList<>();
		boolean isMatched = false;
		
		for(String pattern: VERSION_PATTERNS) { 
			Pattern versionPattern = Pattern.compile(pattern);
			Matcher matcher = versionPattern.matcher(version);
			// Each pattern has a fixed group count of 1 to 4, so the first match always passes the
			// check below, and the loop stops there.
			if(matcher.find()) { 
				int groupsCount = matcher.groupCount();
				if(groupsCount!=0 && groupsCount<=4) { 
					isMatched = true;
					for(int i = 1; i <= groupsCount; i++) { 
						parsedVersion.add(matcher.group(i));
					}
				}
				break;
			}
		}
		
		if(isMatched && !parsedVersion.isEmpty()) { 
			for(int i = 0; i < parsedVersion.size(); i++){ 
				String part = parsedVersion.get(i);
				if(i < 3 && part.length()>1 && part.startsWith("0")) { 
					throw new IllegalArgumentException(Messages.SDKVersion_error_sdk_version_has_zeros);
				}
			}
		}else { 
			// Reached when no pattern matched, e.g. "1.2.3.4.5" or an empty string.
			throw new IllegalArgumentException(NLS.bind(Messages.SDKVersion_error_sdk_version, version));
		}
		
		return parsedVersion;
	}

	@Override
	public int compareTo(SDKVersion other) {
		if(other == this) { 
			return 0;
		}else { 
			// Fields are compared in the order major, minor, micro; the first difference decides.
			int result = (major - other.major);
			if(result != 0) { 
				return result;
			}
			
			result = (minor - other.minor);
			if(result != 0) { 
				return result;
			}

			result = (micro - other.micro);
			if(result != 0) { 
				return result;
			}
			
			if(qualifier == null && other.qualifier == null) { 
				result = 0;
			}else if(qualifier != null && other.qualifier == null) { 
				result = 1;
			}else if(qualifier == null && other.qualifier!= null) { 
				result = -1;
			}else { 
				result = qualifier.compareTo(other.qualifier);
			}
			
			return result;
		}
	}
	
	@Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(major);

        // The nesting mirrors parsing, where a later part exists only with all earlier ones, so
        // "1.2.3.rc" round-trips unchanged.
        if (minor != -1) {
            sb.append(SEPARATOR).append(minor);
            
            if (micro != -1) {
                sb.append(SEPARATOR).append(micro);
                
                if (qualifier != null) {
                    sb.append(SEPARATOR).append(qualifier);
                }
            }
        }
        return sb.toString();
    }
}
