/*
 * Two custom permission names are exposed as compile-time string constants in a nested permission
 * class.
 */
package com.Company.ProductName;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.MideRa.StarLord2.permission.C2D_MESSAGE";
        public static final java.lang.String RECEIVE_ADM_MESSAGE="com.MideRa.StarLord2.permission.RECEIVE_ADM_MESSAGE";
    }
}
