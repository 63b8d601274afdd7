/*
 * Declares the FAQ store operations that both SQLite-backed data sources implement:
 * insert-or-update, delete, helpfulness marking, lookups by id, publish id or section, full
 * listings, tag filtering and text search on title or body.
 */
package com.miraro.chatbot.db;

import com.miraro.chatbot.db.filter.FaqTagFilter;
import com.miraro.chatbot.db.model.Faq;

import java.util.List;

public interface FaqDAO {
    void addFaq(Faq faq);
    void removeFaq(String faqId);
    void updateIsHelpFull(boolean isHelpful,String faqId);
    Faq getFaq(String faqId);
    Faq getFaqByPublishId(String publishId);
    List<Faq> getFaqsDataForSection(String sectionId);
    List<Faq> getFaqsForSection(String sectionId);
    List<Faq> getAllFaq();
    List<Faq> getFaqsForSection(String sectionId, FaqTagFilter filter);
    List<Faq> getFilteredFaqs(List<Faq> data, FaqTagFilter filter);
    List<Faq> getAllFaqs();
    List<Faq> getSearchFaqByMsg(String msg);
    List<Faq> getSearchFaqContentByMsg(String msg);
}
