package com.minevel.Utilities;

import com.minevel.GenericViews.GenericViewController;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs actions: an action names a public method of the view controller, which is called with the
 * action's vars.
 */
public class ActionManager {

	public static class Action {
		public String method;
		public ArrayList<String> vars = new ArrayList<String>();
		public String product;

		/**
		 * From an action map: {"method": "pv_", "vars": ["next"], "product": "..."}.
		 */
		public Action(HashMap<String, Object> action) {
			method = (String) action.get("method");
			product = (String) action.get("product");
			if (action.get("vars") != null) {
				// Every var becomes a string: 3 gives "3", and a JSON null gives "null".
				for (Object var : (ArrayList<?>) action.get("vars"))
					vars.add(String.valueOf(var));
			}
		}
	}

	/**
	 * An unknown method is logged and ignored.
	 */
	public void performAction(Action action, GenericViewController viewController) {
		try {
			// getMethod finds only public methods taking exactly one ArrayList. The vars list is
			// passed as is.
			viewController.getClass().getMethod(action.method, ArrayList.class).invoke(viewController, action.vars);
		} catch (NoSuchMethodException e) {
			UtilitiesClass.DebugLog("Unknown action: " + action.method);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			// Unwraps the reflection layer so that the action's own exception is what propagates,
			// inside a RuntimeException.
			throw new RuntimeException(e.getCause());
		}
	}
}
