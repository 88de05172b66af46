/*
 * Shows the activity_physics_concepts layout and adds no behaviour of its own.
 */
package com.example.vibesensing

import androidx.appcompat.app.AppCompatActivity

class PhysicsConceptsActivity : AppCompatActivity(R.layout.activity_physics_concepts)
