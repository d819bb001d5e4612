// Stand-in for a class of the maker's face detection library (com.dw.fd), which is not in this repository: TODO.
package com.dw.fd;

public class TAge {
}
