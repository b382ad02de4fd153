/*
 * Holds one custom permission name as a string constant that code can reference.
 */
package jp.co.obnonix.Kakutora;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.obnonix.Kakutora.unitygcmpluginlib.permission.C2D_MESSAGE";
    }
}
