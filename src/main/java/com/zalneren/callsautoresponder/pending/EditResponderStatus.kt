package com.zalneren.callsautoresponder.screen

import androidx.appcompat.app.AppCompatActivity

// Pending form [D]: the class SetProfile.openEditStatus opens, until screen/EditResponderStatus.kt
// joins the build; its owner then deletes this file and its compile-list line.
class EditResponderStatus : AppCompatActivity()
