package com.zenvoro.focus.Elementos

/*
Data class plantilla entrada cuestionario.
*/
data class QuestionnaireEntrie (
    var question: String = "",
    var description: String = ""
)
