package com.zenvoro.focus.Interfaz.Extras.Tutorial

import com.zenvoro.focus.Elementos.Metas
import com.zenvoro.focus.Elementos.Roles
import com.zenvoro.focus.Elementos.Tareas

/*
Clase plantilla para cada página (un rol) del planificador semanal.
Guarda las mismas listas que recibe: el fragmento las llena después de crear los items.
*/
class WeekPlannerScreenItem (
        val rol: Roles,
        val longTermGoals: ArrayList<Metas>,
        val midTermGoals: ArrayList<Metas>,
        var shortTermGoal: String,
        var plans: ArrayList<Tareas>
)
