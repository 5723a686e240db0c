package com.zenvoro.focus.Interfaz.Extras

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.zenvoro.focus.Interfaz.MainActivity

/*
Activity inicial que sale justo antes de abrir la primera vez la app.
 */
class SplashActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Pasa de inmediato a la pantalla principal
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes this screen from the back stack, so Back from the main screen never
        // returns here.
        finish()
    }
}
