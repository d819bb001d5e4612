package com.bravero.webser.litclass.api;

import java.io.Serializable;

/**
 * Declares no members; all state comes from LitClassOptionData.
 */
public class LitClassType extends LitClassOptionData implements Serializable {
}
