// Stand-in for the OAID library's IGetter: the callback that receives an OAID or an error.
package com.github.gzuliyujiang.oaid;

public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception error);
}
