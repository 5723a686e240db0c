package com.zenvoro.focus.Elementos

/*
Clase plantilla para items en la introducción.
*/
class ScreenItem (
        var title: String,
        var description: String,
        var screenImg: Int
)
