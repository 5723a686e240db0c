package com.zenvoro.focus.Elementos

/*
Data class plantilla elementos cuestionario.
*/
data class QuestionnaireItems (
        var title: String = "",
        var subtitle: String = "",
        var entries: ArrayList<QuestionnaireEntrie> = arrayListOf<QuestionnaireEntrie>()
)
