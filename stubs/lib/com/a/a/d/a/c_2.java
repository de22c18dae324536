// Stand-in for the image loader's DataFetcher (obfuscated name c_2).
package com.a.a.d.a;

public interface c_2<T> {
    T loadData(com.a.a.g_2 priority) throws Exception;

    void cleanup();

    String getId();

    void cancel();
}
