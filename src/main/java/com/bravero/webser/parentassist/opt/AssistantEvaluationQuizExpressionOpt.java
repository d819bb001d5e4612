/*
 * Serializable type that declares no fields beyond its serialization version.
 */
package com.bravero.webser.parentassist.opt;

import java.io.Serializable;

public class AssistantEvaluationQuizExpressionOpt implements Serializable {

    private static final long serialVersionUID = 1L;
}
