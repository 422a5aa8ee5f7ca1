/*
 * Question and answer pair, set in the constructor and read through getters; it has no setters.
 */
package com.raldavik.feedback.bean;

public class QA {
    String question;
    String answer;

    public QA(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
