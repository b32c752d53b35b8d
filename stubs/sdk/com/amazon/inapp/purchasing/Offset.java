// Stand-in for the Amazon Appstore purchasing SDK: where purchase updates start.
package com.amazon.inapp.purchasing;

public enum Offset {
    BEGINNING
}
