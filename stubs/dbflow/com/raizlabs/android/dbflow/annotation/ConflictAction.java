// Stands in for the DBFlow 2 library enum ConflictAction: how an insert resolves a key conflict.
package com.raizlabs.android.dbflow.annotation;

public enum ConflictAction {
    REPLACE
}
