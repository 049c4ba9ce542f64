// Stand-in for Lebian's download progress callback.
package com.galtenor.assetsonly;

public interface IDownloadProportionCallback {
    void onDownloadProportion(int proportion);
}
