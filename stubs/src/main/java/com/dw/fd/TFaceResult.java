// Stand-in for a class of the maker's face detection library (com.dw.fd, native libfd), which is not in this repository: one detection's result, filled in by the native FD_detect.
package com.dw.fd;

import java.util.ArrayList;
import java.util.List;

public class TFaceResult {
    public int number;
    public float brightnessException;
    public List<TAge> ages = new ArrayList<>();
}
