package vn.com.mimenix.projectbase.mainMenu;

import java.util.Stack;

/**
 * History of the main menus shown, newest on top.
 */
public class MainMenuStack {
    private static MainMenuStack instant;
    private final Stack<String> stackMenuId = new Stack<>();

    private MainMenuStack() {
    }

    public static synchronized MainMenuStack getInstant() {
        if (instant == null)
            instant = new MainMenuStack();
        return instant;
    }

    public void push(String menuId) {
        stackMenuId.push(menuId);
    }

    /**
     * @return true if the top menu was popped, false when at most one menu is left
     */
    public boolean onbackPress() {
        if (stackMenuId.size() > 1) {
            stackMenuId.pop();
            return true;
        }
        return false;
    }
}
