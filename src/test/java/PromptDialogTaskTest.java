/*
 * Runs an Ant task named prompt through its dialog and checks the project property it sets. Each
 * test builds the task from attribute pairs, then answer() runs it on a worker thread while the
 * test thread finds the dialog on the event thread, fills its field and clicks a button. The test
 * thread then waits for the task to end and rethrows any failure, so tests can assert
 * BuildException. find() supplies the field and buttons by walking the component tree.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;
import javax.swing.*;

import org.apache.tools.ant.*;
import org.junit.jupiter.api.Test;

// Drives the real dialog, so it needs a display (xvfb-run).
class PromptDialogTaskTest {
   // Creates the task as a build file would, from attribute name and value pairs.
   private static Task task(String... attributes) {
      Project project = new Project();
      project.init();
      project.addTaskDefinition("prompt", PromptDialogTask.class);
      Task task = project.createTask("prompt");
      for (int i = 0; i < attributes.length; i += 2) {
         // perform() applies these attributes before execute, as it would for a parsed build file.
         task.getRuntimeConfigurableWrapper().setAttribute(attributes[i], attributes[i + 1]);
      }
      return task;
   }

   // Runs the task, types text into its dialog and presses OK, or Cancel when text is null.
   // Returns the dialog's title and the field's first text; rethrows what the task threw.
   private static String[] answer(Task task, String text) throws Throwable {
      // The task runs off the test thread because the dialog blocks until a button is clicked;
      // FutureTask keeps any exception for get().
      FutureTask<Object> run = new FutureTask<>(task::perform, null);
      new Thread(run).start();
      String[] seen = new String[2];
      // Polling stops once a dialog was seen or the task ended without one, as when it fails
      // before showing anything.
      while (!run.isDone() && seen[0] == null) {
         Thread.sleep(50);
         // Swing components are read and changed only on the event thread.
         SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
               if (window instanceof JDialog && window.isShowing()) {
                  seen[0] = ((JDialog) window).getTitle();
                  JTextField field = find(window, JTextField.class).get(0);
                  seen[1] = field.getText();
                  field.setText(text);
                  // The option pane lays out OK before Cancel.
                  find(window, JButton.class).get(text == null ? 1 : 0).doClick();
               }
            }
         });
      }
      try {
         run.get();
      } catch (ExecutionException e) {
         // Unwrapping lets assertThrows see the task's own BuildException.
         throw e.getCause();
      }
      return seen;
   }

   /**
    * Walks depth first, so results follow layout order within each container.
    */
   private static <T> List<T> find(Container container, Class<T> type) {
      List<T> found = new ArrayList<>();
      for (Component child : container.getComponents()) {
         if (type.isInstance(child)) {
            found.add(type.cast(child));
         }
         found.addAll(find((Container) child, type));
      }
      return found;
   }

   @Test
   void answerIsStoredUnderDefaultTitleAndValue() throws Throwable {
      Task task = task("property", "p", "prompt", "Name?", "defaultvalue", "Ann");
      // With no title attribute the dialog uses a default title, and defaultvalue seeds the field.
      assertArrayEquals(new String[] {"Build Prompt", "Ann"}, answer(task, "Bob"));
      assertEquals("Bob", task.getProject().getProperty("p"));
   }

   @Test
   void useExistingSeedsFieldAndEmptyAnswerIsStored() throws Throwable {
      Task task = task("property", "p", "prompt", "Name?", "useexisting", "true");
      task.getProject().setProperty("p", "old");
      assertEquals("old", answer(task, "")[1]);
      // An empty answer is stored as an empty string rather than leaving the property unset.
      assertEquals("", task.getProject().getProperty("p"));
   }

   @Test
   void cancelFailsOnlyARequiredPrompt() throws Throwable {
      assertThrows(BuildException.class, () -> answer(task("property", "p", "prompt", "Name?"), null));
      Task task = task("property", "p", "prompt", "Name?", "required", "false");
      answer(task, null);
      // With required false, Cancel neither fails nor sets the property.
      assertNull(task.getProject().getProperty("p"));
   }

   @Test
   void missingPropertyOrPromptFailsBeforeAnyDialog() {
      assertThrows(BuildException.class, () -> answer(task("prompt", "Name?"), "x"));
      assertThrows(BuildException.class, () -> answer(task("property", "p"), "x"));
   }
}
