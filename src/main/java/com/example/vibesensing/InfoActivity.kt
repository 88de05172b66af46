/*
 * Shows the activity_info layout and adds no behaviour of its own.
 */
package com.example.vibesensing

import androidx.appcompat.app.AppCompatActivity

class InfoActivity : AppCompatActivity(R.layout.activity_info)
