/*
 * Fixed list of FAQ entries, each holding string resource IDs for a question and its answer.
 * values() returns the constants in declaration order, so the order here decides grouping. The
 * first entry of each category uses the four-argument constructor and carries the category title.
 * The entries after it use the two-argument constructor and carry none, until the next titled
 * entry.
 */
package israel14.mobile.models;

import israel14.mobile.R;

public enum QuestionObject {
    /**
     * Opens the subscription category, so it carries the category title as well as its own
     * question and answer.
     */
    SUBSCRIPTION_SIGNED(true, R.string.faq_category_subscription, R.string.faq_questions_subscription_i_signed, R.string.faq_answers_subscription_requires_email),
    SUBSCRIPTION_GET_SITE(R.string.faq_questions_subscription_can_get_site, R.string.faq_answers_subscription_after_registering),
    SUBSCRIPTION_OBLIGATION(R.string.faq_questions_subscription_obligation_pay, R.string.faq_answers_subscription_obligation),
    SUBSCRIPTION_WHAT_MEANS(R.string.faq_questions_subscription_what_is_means, R.string.faq_answers_subscription_can_pay),
    SUBSCRIPTION_MUCH_COST(R.string.faq_questions_subscription_how_much_cost, R.string.faq_answers_subscription_next),
    SUBSCRIPTION_INVITE_FRIEND(R.string.faq_questions_subscription_if_invite_friend, R.string.faq_answers_subscription_invite_friend),

    DEVICE_SUPPORT_WHICH(true, R.string.faq_category_device_support, R.string.faq_questions_device_support_which, R.string.faq_answers_device_support_devices),
    DEVICE_ADDITIONAL_DEVICE(R.string.faq_questions_device_support_additional_devices, R.string.faq_answers_device_support_site),
    DEVICE_CUSTOM_SITE(R.string.faq_questions_device_support_custom_site, R.string.faq_answers_device_support_custom_site),
    DEVICE_UNIQUE_CONVERTER(R.string.faq_questions_device_support_unique_converter, R.string.faq_answers_device_support_unique_converter),

    TECHNICAL_SUPPORT_QUALITY_TRANSMITTED(true, R.string.faq_category_technical_support, R.string.faq_questions_technical_support_quality_transmitted, R.string.faq_answers_technical_support_broadcast),
    TECHNICAL_SUPPORT_INTERNET_SPEED(R.string.faq_questions_technical_support_internet_speed, R.string.faq_answers_technical_support_recomended_internet),
    TECHNICAL_SUPPORT_USER_LOAD(R.string.faq_questions_technical_support_user_load, R.string.faq_answers_technical_support_broadcast_system),
    TECHNICAL_SUPPORT_REPRESENTATIVE_EVENT(R.string.faq_questions_technical_support_representative_event, R.string.faq_answers_technical_support_talk_to_service),
    TECHNICAL_SUPPORT_CAN_I_DO(R.string.faq_questions_technical_support_time_what_can_i_do, R.string.faq_answers_technical_support_route),
    TECHNICAL_SUPPORT_SPEED_CHECK(R.string.faq_questions_technical_support_did_speed_check, R.string.faq_answers_technical_support_local_internet),
    /**
     * Last constant: it is both the titled opener and the only question of its category.
     */
    SUGGESTION(true, R.string.faq_category_suggestions, R.string.faq_questions_suggestions, R.string.faq_answers_suggestions_contact_us);

    /**
     * hasBigTitle tells whether bigTitle holds a real resource ID. When it is false, bigTitle is
     * 0, which Android never assigns to a resource.
     */
    public boolean hasBigTitle;
    public int bigTitle,
            question,
            answer;

    /**
     * Used only for the first entry of a category. It stores the title resource alongside the
     * question and answer.
     */
    QuestionObject(boolean hasBigTitle, int bigTitle, int question, int answer) {
        this.hasBigTitle = hasBigTitle;
        this.bigTitle = bigTitle;
        this.question = question;
        this.answer = answer;
    }

    /**
     * Used for follow-up entries. hasBigTitle is set to false and bigTitle to 0, so callers should
     * check the flag before loading bigTitle as a resource.
     */
    QuestionObject(int question, int answer) {
        this.hasBigTitle = false;
        this.bigTitle = 0;
        this.question = question;
        this.answer = answer;
    }
}
