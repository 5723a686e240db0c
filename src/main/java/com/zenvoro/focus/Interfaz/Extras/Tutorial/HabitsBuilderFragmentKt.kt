package com.zenvoro.focus.Interfaz.Extras.Tutorial
