package com.google.firebase.messaging;

/** Stand-in for a Firebase push message; the app reads nothing from it. */
public class d {
}
