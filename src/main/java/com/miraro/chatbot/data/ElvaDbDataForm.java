/*
 * Same pattern as the main FAQ wrapper, but built on the Form data sources and gated by
 * hasSaveFaqForm. It exposes one read by section and one bulk save. The read returns null until
 * both the flag is set and a current activity has let the DAOs be created.
 */
package com.miraro.chatbot.data;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.db.FaqDAO;
import com.miraro.chatbot.db.FaqsDataSourceForm;
import com.miraro.chatbot.db.SectionDAO;
import com.miraro.chatbot.db.SectionsDataSourceForm;
import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.List;

import org.json.JSONArray;

public class ElvaDbDataForm {
    private FaqDAO faqDAO;
    private SectionDAO sectionDAO;
    private boolean init;

    public ElvaDbDataForm() {
        init = init();
    }

    private boolean init() {
        try {
            if (ChatServiceActivity.getCurrentActivity() == null) {
                return false;
            }
            faqDAO = new FaqsDataSourceForm();
            sectionDAO = new SectionsDataSourceForm();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The flag is checked first, so no DAO is created while hasSaveFaqForm is false.
     */
    private boolean before(){
        if(!ElvaServiceController.getInstance().hasSaveFaqForm) return false;
        if(!init) init = init();
        if(!init) return false;
        return true;
    }

    public List<Faq> getFaqListBySectionId(String publishId) {
        if(!before()) return null;
        return faqDAO.getFaqsForSection(publishId);
    }

    /**
     * Saving needs only a successful init, not the flag, so data can be stored before
     * hasSaveFaqForm is set.
     */
    public boolean saveAllData(JSONArray jsonArray){
        if(!init) init = init();
        if(!init) return false;
        return sectionDAO.storeSections(jsonArray);
    }
}
