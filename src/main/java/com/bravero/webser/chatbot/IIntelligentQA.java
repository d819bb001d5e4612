/*
 * Declares the request paths of the chatbot question-answering endpoints as string constants: ask
 * a question, list knowledge bases, list questions, add a knowledge base and set its status.
 */
package com.bravero.webser.chatbot;

/**
 * Interface fields are implicitly public static final, so each path is a compile-time constant.
 */
public interface IIntelligentQA {
	
	/**
	 * 获取智能问答API
	 */
	public static final String APIPATH_CHATBOT_ASK_QUESTION = "/chatbot/knowledge/ask"; 
	/**
	 * 获取所有问答库列表
	 */
	public static final String APIPATH_CHATBOT_GET_KNOWLEDGES = "/chabot/knowledges/get";
	/**
	 * 获取问题库API
	 */
	public static final String APIPATH_CHATBOT_GET_QUESTIONS = "/chatbot/questions/get";
	/**
	 * 添加知识库
	 */
	public static final String APIPATH_CHATBOT_SET_KNOWLEDGE = "/chatbot/knowledge/set";
	/**
	 * 更新知识库状态
	 */
	public static final String APIPATH_CHATBOT_SET_KNOWLEDGE_STATUS = "/chatbot/knowledge/status/set";
}
