/*
 * Reports which quick action types an implementer supports.
 */
package com.dalrolio.ecg.chatui.quickaction;

import java.util.List;

public interface IQuickActionOperation {
    List<QuickActionType> getSupportQuickAction();
}
