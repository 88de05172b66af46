/*
 * Shows the activity_conservation layout and adds no behaviour of its own.
 */
package com.example.vibesensing

import androidx.appcompat.app.AppCompatActivity

class ConservationActivity : AppCompatActivity(R.layout.activity_conservation)
