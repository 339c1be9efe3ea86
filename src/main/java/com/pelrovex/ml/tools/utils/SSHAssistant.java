/*
 * Wraps an sshj SSHClient logged in as root with public-key authentication. It runs shell commands
 * one session each and turns their output and exit status into CommandResult values. Process
 * helpers build on execute: stopProcess sends kill, then polls /proc through executeUntil until
 * the process is gone. The connection stays open across calls until the caller runs stopQuietly,
 * and each command waits at most timeout in timeoutUnit, 20 seconds unless changed.
 */
package com.pelrovex.ml.tools.utils;

import com.pelrovex.ml.misc.Assert;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.IOUtils;
import net.schmizz.sshj.connection.channel.direct.Session;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class SSHAssistant {
    private static final Logger log = LoggerFactory.getLogger(SSHAssistant.class);
    
    private SSHClient sshClient;
    private int timeout = 20;
    private TimeUnit timeoutUnit = TimeUnit.SECONDS;
    
    /**
     * Host keys are checked against the current user's known_hosts; connection or authentication
     * errors are logged and rethrown unchecked.
     */
    public static SSHAssistant newAssistant(String host, int port) {
        try {
            SSHClient sshClient = new SSHClient();
            sshClient.loadKnownHosts();
            sshClient.connect(host, port);
            sshClient.authPublickey("root");
            SSHAssistant sshAssistant = new SSHAssistant();
            sshAssistant.setSshClient(sshClient);
            return sshAssistant;
        } catch (Exception e) {
            log.error("无法创建SSH连接", e);
            throw new RuntimeException(e);
        }
    }
    
    public static SSHAssistant newAssistant(String host, int port, int timeout, TimeUnit timeoutUnit) {
        SSHAssistant sshAssistant = newAssistant(host, port);
        sshAssistant.setTimeout(timeout);
        sshAssistant.setTimeoutUnit(timeoutUnit);
        return sshAssistant;
    }
    
    /**
     * Standard output is read to its end before join waits for the exit status. Exit status 0
     * gives success with stdout as message, and any other status gives failure with status, exit
     * error message and stderr. IO errors, a join timeout included, give failure with "unknown: "
     * and the exception text.
     */
    public CommandResult execute(String command) {
        try (Session session = sshClient.startSession()) {
            Session.Command result = session.exec(command);
            String message = IOUtils.readFully(result.getInputStream()).toString();
            result.join(timeout, timeoutUnit);
    
            stopSessionQuietly(session);
    
            if (result.getExitStatus() == 0) {
                return CommandResult.builder().success(true).message(message).build();
            }
            String errorOutPut = IOUtils.readFully(result.getErrorStream()).toString();
            String errorMessage = String.format("exitStatus: %s [%s][%s]",
                    result.getExitStatus(), result.getExitErrorMessage(), errorOutPut);
            return CommandResult.builder().success(false).message(errorMessage).build();
        } catch (IOException e) {
            log.error("执行命令出现异常", e);
            return CommandResult.builder().success(false).message("unknown: " + e).build();
        }
    }
    
    /**
     * Runs the command, then sleeps one second, repeating while waitCondition holds on the latest
     * result, with no upper bound on attempts, and returns that last result; an interrupt ends the
     * loop early.
     */
    public CommandResult executeUntil(String command, Predicate<CommandResult> waitCondition) {
        CommandResult commandResult = null;
        do {
            try {
                commandResult = execute(command);
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
                break;
            }
        }while (waitCondition.test(commandResult));
        return commandResult;
    }

    public void waitProcessStop(long pid){
        String command = String.format("test -e /proc/%s/status && echo y || echo n", pid);
        // keep polling while the process still has a /proc entry
        executeUntil(command, commandResult -> {
            // A failed command, or output flagged by Assert.isNull, ends the wait as if the
            // process had stopped; output "y" keeps polling and "n" ends it.
            if (!commandResult.success) {
                return false;
            }
            if (Assert.isNull(commandResult.message)) {
                return false;
            }
            if (commandResult.message.contains("n")) {
                return false;
            }
            return true;
        });
    }
    
    /**
     * pwdx prints "<pid>: <path>", so the second whitespace-separated token is the working
     * directory; returns null when the command fails or Assert.isNull flags its output.
     */
    public String findProcessPath(long pid) {
        CommandResult commandResult = execute(String.format("pwdx %s", pid));
        if (commandResult.success && !Assert.isNull(commandResult.message)) {
            String[] processInfo = commandResult.message.split("\\s+");
            return processInfo[1];
        }
        return null;
    }
    
    /**
     * kill sends its default signal and its result is not checked; the call then blocks until the
     * process has no /proc entry.
     */
    public void stopProcess(long pid) {
        execute("kill " + pid);
        waitProcessStop(pid);
    }
    
    private void stopSessionQuietly(Session session) {
        try {
            session.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void stopQuietly() {
        try {
            sshClient.disconnect();
        } catch (IOException ignored) {
        }
    }
    
    /**
     * Outcome of one command: a success flag plus either its stdout or a failure description.
     */
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @Builder
    @Setter
    @Getter
    @EqualsAndHashCode
    @ToString
    public static class CommandResult {
        private boolean success;
        private String message;
    }
}
