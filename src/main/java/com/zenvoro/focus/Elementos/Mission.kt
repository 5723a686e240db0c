package com.zenvoro.focus.Elementos

/*
Data class plantilla misión.
*/
data class Mission (
        var entries: List<QuestionnaireItems> = emptyList(),
        var freeEntries: List<QuestionnaireItems> = emptyList(),
        var mission: String = "",
        var completed: Boolean = false
)
