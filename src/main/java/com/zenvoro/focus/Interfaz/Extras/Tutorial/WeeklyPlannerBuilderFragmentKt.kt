package com.zenvoro.focus.Interfaz.Extras.Tutorial

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
/**
 * Bundle keys for the fragment's optional string arguments.
 */
private const val ARG_PARAM2 = "param2"
