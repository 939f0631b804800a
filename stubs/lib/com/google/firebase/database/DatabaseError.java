package com.google.firebase.database;

/**
 * Stand-in for Firebase Database's DatabaseError: a read that failed. Not the library's code.
 */
public class DatabaseError {
}
