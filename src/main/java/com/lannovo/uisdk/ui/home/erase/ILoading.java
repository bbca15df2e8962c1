/*
 * Host callbacks for showing a titled loading indicator and hiding it again.
 */
package com.lannovo.uisdk.ui.home.erase;

public interface ILoading {
    void showLoading(String title);

    void hideLoading();
}
