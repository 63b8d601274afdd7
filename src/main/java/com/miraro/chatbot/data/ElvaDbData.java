/*
 * Gives access to the FAQ and section databases through DAOs that are created only while
 * ChatServiceActivity reports a current activity. If the object is built earlier, later calls
 * retry creating them. Every read also requires ElvaServiceController's hasSaveFaq flag, and it
 * returns null when the flag or the setup fails, so callers must treat null as "not available"
 * rather than as an empty result.
 */
package com.miraro.chatbot.data;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.db.FaqDAO;
import com.miraro.chatbot.db.FaqsDataSource;
import com.miraro.chatbot.db.SectionDAO;
import com.miraro.chatbot.db.SectionsDataSource;
import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.db.model.Section;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.List;

import org.json.JSONArray;

public class ElvaDbData {
    private FaqDAO faqDAO;
    private SectionDAO sectionDAO;
    /**
     * False until both DAOs have been created; while it is false the DAO fields may be null.
     */
    private boolean init;

    public ElvaDbData() {
        init = init();
    }

    /**
     * Any exception from creating a data source is printed and reported as false, so the
     * constructor itself never throws.
     */
    private boolean init() {
        try {
            if (ChatServiceActivity.getCurrentActivity() == null) {
                return false;
            }
            faqDAO = new FaqsDataSource();
            sectionDAO = new SectionsDataSource();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * The flag is checked before init, so no DAO is created while hasSaveFaq is false.
     */
    private boolean before(){
        if(!ElvaServiceController.getInstance().hasSaveFaq) return false;
        if(!init) init = init();
        if(!init) return false;
        return true;
    }

    public List<Section> getAllSection() {
        if(!before()) return null;
        return sectionDAO.getAllSections();
    }

    public List<Section> getAllSubSections(String sectionPublishId) {
        if(!before()) return null;
        return sectionDAO.getAllSubSections(sectionPublishId);
    }

    public Section getSection(String sectionPublishId) {
        if(!before()) return null;
        return sectionDAO.getSection(sectionPublishId);
    }

    public List<Faq> getSearchFaqByMsg(String msg) {
        if(!before()) return null;
        return faqDAO.getSearchFaqByMsg(msg);
    }

    public List<Faq> getSearchFaqContentByMsg(String msg) {
        if(!before()) return null;
        return faqDAO.getSearchFaqContentByMsg(msg);
    }

    public List<Faq> getFaqListBySectionId(String publishId) {
        if(!before()) return null;
        return faqDAO.getFaqsForSection(publishId);
    }

    public Faq getFaq(String faqId) {
        if(!before()) return null;
        return faqDAO.getFaq(faqId);
    }

    public Faq getFaqByPublishId(String faqId) {
        if(!before()) return null;
        return faqDAO.getFaqByPublishId(faqId);
    }

    /**
     * Writes skip the hasSaveFaq check and need only a successful init, so votes can be recorded
     * and data saved before the flag is set.
     */
    public void setIsHelpFull(String faqId, boolean isHelpFull) {
        if(!init) init = init();
        if(!init) return;
        faqDAO.updateIsHelpFull(isHelpFull, faqId);
    }

    public boolean saveAllData(JSONArray jsonArray){
        if(!init) init = init();
        if(!init) return false;
        return sectionDAO.storeSections(jsonArray);
    }
}
