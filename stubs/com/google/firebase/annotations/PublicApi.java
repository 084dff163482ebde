// Stand-in for Firebase's @PublicApi marker (firebase-annotations).
package com.google.firebase.annotations;

public @interface PublicApi {
}
