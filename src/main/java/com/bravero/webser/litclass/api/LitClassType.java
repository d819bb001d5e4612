/*
 * Reuses LitClassOptionData unchanged, adding only the Serializable marker.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.LitClassOptionData;
import java.io.Serializable;

public class LitClassType extends LitClassOptionData implements Serializable {
}
