package com.zenvoro.focus.Elementos

/*
Data class plantilla función propuesta para votar.
*/
data class NewFunction (
        var id: String,
        var name: String
)
