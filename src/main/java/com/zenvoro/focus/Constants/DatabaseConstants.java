/*
 * Names of the top-level database nodes; TareasAdapter reads each user's plan items under
 * PLANS_REF.
 */
package com.zenvoro.focus.Constants;

public final class DatabaseConstants {

    public static final String SUBSCRIBERS_REF = "Subscribers";
    public static final String GOALS_REF = "Metas";
    public static final String HABITS_REF = "Habitos";
    public static final String PLANS_REF = "Tareas";

}
