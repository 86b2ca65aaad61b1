/*
 * Holds the package's custom C2D_MESSAGE permission name as a string constant.
 */
package com.syranor.Animas;

public final class Manifest {
	    public static final class permission {
	        public static final String C2D_MESSAGE = "com.syranor.Animas.permission.C2D_MESSAGE";
	    }
}
