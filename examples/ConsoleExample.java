/*
 * Example: prints a message styled the way a console program would, with the style spec and the
 * text taken from the command line. After the build:
 *   java -cp target/classes examples/ConsoleExample.java 'bold,fg:red' 'Build failed'
 */
import org.apache.maven.jline.MessageUtils;
import org.fusesource.jansi.AnsiConsole;

public class ConsoleExample {

    public static void main(String[] args) {
        MessageUtils.systemInstall();
        String message = MessageUtils.builder().style(args[0]).append(args[1]).build();
        System.out.println(message);
        System.out.println(MessageUtils.stripAnsiCodes(message));
        System.out.println("tty: " + MessageUtils.isTty() + ", color: " + MessageUtils.isColorEnabled());
        System.out.println("terminal width: " + MessageUtils.getTerminalWidth());
        AnsiConsole.out().println(message);
    }
}
