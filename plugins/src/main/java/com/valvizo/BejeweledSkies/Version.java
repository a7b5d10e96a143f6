package com.valvizo.BejeweledSkies;

/**
 * A dotted version string such as "1.2.3". Versions order part by part as numbers, so 1.10.0 is
 * newer than 1.9.2, and a missing part counts as 0.
 */
public class Version implements Comparable<Version> {
    private String version;

    public Version(String _version){
        version = _version;
    }

    public String get(){
        return version;
    }

    @Override
    public int compareTo(Version _other){
        String[] parts = version.split("\\.");
        String[] otherParts = _other.version.split("\\.");
        for(int i = 0; i < Math.max(parts.length, otherParts.length); i++){
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
            if(part != otherPart){
                return Integer.compare(part, otherPart);
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object _other){
        return _other instanceof Version && version.equals(((Version)_other).version);
    }

    @Override
    public int hashCode(){
        return version.hashCode();
    }
}
