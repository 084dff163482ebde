// Stand-in for firebase-common-ktx's Firebase entry object.
package com.google.firebase.ktx

object Firebase
