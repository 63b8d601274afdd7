/*
 * Wraps the YY section and FAQ data sources, creating them only while ChatServiceActivity reports
 * a current activity and retrying on each later call if that failed. Reads and clearData run only
 * when hasSaveFaqYY is set and setup succeeded. Reads return null otherwise, while saveAllData
 * needs only the setup.
 */
package com.miraro.chatbot.data;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.db.FaqDAO;
import com.miraro.chatbot.db.FaqsYYDataSource;
import com.miraro.chatbot.db.SectionDAO;
import com.miraro.chatbot.db.SectionsYYDataSource;
import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.db.model.Section;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.List;

import org.json.JSONArray;

public class ElvaYYDbData {
    private FaqDAO faqDAO;
    private SectionDAO sectionDAO;
    private boolean init;

    public ElvaYYDbData() {
        init = init();
    }

    private boolean init() {
        try {
            if (ChatServiceActivity.getCurrentActivity() == null) {
                return false;
            }
            faqDAO = new FaqsYYDataSource();
            sectionDAO = new SectionsYYDataSource();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * The flag is checked before init, so no DAO is created while hasSaveFaqYY is false.
     */
    private boolean before(){
        if(!ElvaServiceController.getInstance().hasSaveFaqYY) return false;
        if(!init) init = init();
        if(!init) return false;
        return true;
    }

    public List<Section> getAllSection() {
        if(!before()) return null;
        return sectionDAO.getAllSections();
    }

    public List<Faq> getFaqListBySectionId(String publishId) {
        if(!before()) return null;
        return faqDAO.getFaqsForSection(publishId);
    }

    /**
     * Unlike the reads, saving ignores hasSaveFaqYY and needs only a successful init.
     */
    public boolean saveAllData(JSONArray jsonArray){
        if(!init) init = init();
        if(!init) return false;
        return sectionDAO.storeSections(jsonArray);
    }

    public Faq getFaq(String faqId) {
        if(!before()) return null;
        return faqDAO.getFaq(faqId);
    }

    /**
     * clearData uses the same check as the reads, so while hasSaveFaqYY is false it returns
     * without clearing anything.
     */
    public void clearData(){
        if(!before()) return;
        sectionDAO.clearSectionsData();
    }
}
