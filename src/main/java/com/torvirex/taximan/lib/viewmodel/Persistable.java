/*
 * Declares paired write and read methods for an Intent or a Bundle; each implementation chooses
 * its own format.
 */
package com.torvirex.taximan.lib.viewmodel;

import android.content.Intent;
import android.os.Bundle;

public interface Persistable {
    void writeTo(Intent intent);

    void writeTo(Bundle bundle);

    void readFrom(Intent intent);

    void readFrom(Bundle bundle);
}
