/*
 * Wraps a dotted numeric version string and orders versions part by part as integers, treating
 * missing parts as zero. equals and hashCode follow the same ordering, so "1.2" and "1.2.0" are
 * equal and hash alike.
 */
package com.lanmevan.helpers;

public class CMSVersionAndr implements Comparable<CMSVersionAndr> {

    private String version;

    public final String get() {
        return this.version;
    }

    /**
     * A null version becomes "1.0". A string that is not only digits and dots loses just its last
     * character: "2.5b" becomes "2.5".
     */
    public CMSVersionAndr(String version) {
        if(version == null)
            version = "1.0";

        if(!version.matches("[0-9]+(\\.[0-9]+)*"))
            version = version.substring(0,version.length()-1);

        this.version = version;
    }

    @Override
    public int compareTo(CMSVersionAndr that) {
        if(that == null)
            return 1;
        String[] thisParts = this.get().split("\\.");
        String[] thatParts = that.get().split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);
        // Example: comparing "1.10" with "1.9", the second parts give 10 > 9, so the result is 1;
        // a plain string comparison would order them the other way.
        for(int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ?
                    Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ?
                    Integer.parseInt(thatParts[i]) : 0;
            if(thisPart < thatPart)
                return -1;
            if(thisPart > thatPart)
                return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if(this == that)
            return true;
        if(that == null)
            return false;
        if(this.getClass() != that.getClass())
            return false;
        return this.compareTo((CMSVersionAndr) that) == 0;
    }

    /**
     * Built from the numeric parts without trailing zero parts, so versions that are equal have
     * the same hash code.
     */
    @Override
    public int hashCode() {
        String[] parts = this.get().split("\\.");
        int length = parts.length;
        // Example: "1.2.0" trims to [1, 2], giving 31*1 + 2 = 33, the same hash as "1.2".
        while(length > 0 && Integer.parseInt(parts[length - 1]) == 0)
            length--;
        int hash = 0;
        for(int i = 0; i < length; i++)
            hash = 31 * hash + Integer.parseInt(parts[i]);
        return hash;
    }

}
