// Stand-in for a class of the maker's face detection library (com.dw.fd, native libfd), which is not in this repository: the estimated age of one face.
package com.dw.fd;

public class TAge {
    public float age;
}
