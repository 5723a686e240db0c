/*
 * onCreateView sets the action bar title and up arrow and points rolesReference at
 * rolesDBPath/<uid>. It wires two buttons: add writes a new role, and continue goes back. A value
 * listener on the same reference rebuilds the text list from scratch on every change, so a role
 * added here shows up through the database rather than by editing the view. The lateinit reference
 * and listener are assigned in onCreateView and removed in onDestroyView, which relies on
 * onCreateView having run.
 */
package com.zenvoro.focus.Interfaz.Extras.Tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zenvoro.focus.Elementos.Roles
import com.zenvoro.focus.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * Tutorial step where the user names roles. Each one is saved at once under rolesDBPath/<uid>,
 * and the list below shows the roles stored so far.
 */
class RolesBuilderFragment : Fragment() {
    /**
     * Kept as fields so onDestroyView can remove the very listener that onCreateView added.
     */
    private lateinit var rolesReference: DatabaseReference
    private lateinit var rolesListener: ValueEventListener
    private lateinit var rolesTV: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_roles_builder, container, false)

        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.title_Roles)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val user = FirebaseAuth.getInstance().currentUser
        // Throws if no user is signed in, because of the non-null assertion on the uid.
        rolesReference = FirebaseDatabase.getInstance().getReference(getString(R.string.rolesDBPath)).child(user?.uid!!)

        rolesTV = view.findViewById(R.id.roles_builder_list)
        val nombreET = view.findViewById<EditText>(R.id.roles_builder_name)

        view.findViewById<Button>(R.id.roles_builder_add).setOnClickListener {
            val nombreRol = nombreET.text.toString()
            if (nombreRol != "") {
                // push() makes a new unique key on the client; it is used both as the child key
                // and as the id stored inside the Roles object.
                val roleId = rolesReference.push().key
                if (roleId != null) {
                    rolesReference.child(roleId).setValue(Roles(roleId, nombreRol))
                }
                // The box is cleared even if no key came back and nothing was written.
                nombreET.setText("")
            } else {
                Toast.makeText(activity, R.string.campos_incompletos, Toast.LENGTH_SHORT).show()
            }
        }

        view.findViewById<Button>(R.id.roles_builder_continue).setOnClickListener {
            activity?.onBackPressed()
        }

        rolesListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // For stored roles A then B, the text becomes a bullet line for A and then one for
                // B, each ending in a newline; with no roles it stays empty.
                var nombres = ""
                for (snap in dataSnapshot.children) {
                    snap.getValue(Roles::class.java)?.let { nombres += "• " + it.nombre + "\n" }
                }
                rolesTV.text = nombres
            }

            // Errors are ignored, and the list keeps its last text.
            override fun onCancelled(databaseError: DatabaseError) {}
        }
        rolesReference.addValueEventListener(rolesListener)

        return view
    }

    override fun onDestroyView() {
        // Each onCreateView adds a new listener, so without this removal listeners would pile up
        // whenever the view is rebuilt.
        rolesReference.removeEventListener(rolesListener)
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance() = RolesBuilderFragment()
    }
}
