package com.zenvoro.focus.Interfaz.Extras.Coach

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.fragment.app.Fragment

import com.zenvoro.focus.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class CoachFormFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, both params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_coach_form, container, false)
        val wv = root.findViewById<WebView>(R.id.coach_form_webview)
        wv.loadUrl("https://forms.example/coach-form")
        wv.settings.javaScriptEnabled = true

        // La tecla atrás navega dentro del formulario o cierra el fragmento
        wv.setOnKeyListener { _, keyCode, event ->
            Log.d("Key", keyCode.toString())
            // Returning true consumes the back key so the activity does not handle it too; other
            // keys return false and pass through.
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                // One press sends a key-down and a key-up; only the key-up acts. Pages inside the
                // form are undone first; only with no WebView history left is the fragment popped.
                if (event.action == KeyEvent.ACTION_UP) {
                    if (wv.canGoBack())
                        wv.goBack()
                    else
                        activity?.supportFragmentManager?.popBackStack()
                }
                true
            } else{
                false
            }
        }
        return root
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            CoachFormFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }
}
