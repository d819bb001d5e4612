/*
 * Mutable group of SelfButtonDTO entries; getter and setter pass the list reference through
 * without copying or null checks.
 */
package com.dw.btime.dto.commons;

import java.util.List;
import java.io.Serializable;

public class SelfButtonGroupDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<SelfButtonDTO> buttonDTOS;

    public List<SelfButtonDTO> getButtonDTOS() {
        return buttonDTOS;
    }

    public void setButtonDTOS(List<SelfButtonDTO> buttonDTOS) {
        this.buttonDTOS = buttonDTOS;
    }
}
