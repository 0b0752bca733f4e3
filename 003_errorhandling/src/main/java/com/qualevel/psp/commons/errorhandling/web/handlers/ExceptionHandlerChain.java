/*
 * Links an ordered list of handler nodes into a singly linked chain and starts every exception at
 * its head. Each node then either answers the exception or passes it to its successor.
 */
package com.qualevel.psp.commons.errorhandling.web.handlers;

import com.qualevel.psp.commons.errorhandling.web.resources.ErrorResultResource;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.util.Assert;

public class ExceptionHandlerChain {

    private final ExceptionHandlerNode rootNode;

    public ExceptionHandlerChain(List<ExceptionHandlerNode> nodes) {
        Assert.notEmpty(nodes, "No exception handler nodes found");

        // Each node is pointed at the one after it, but setNext is never called on the last node.
        // A one-element list is simply used as it is.
        for (int i = 1; i < nodes.size(); ++i) {
            ExceptionHandlerNode current = nodes.get(i - 1);
            ExceptionHandlerNode next = nodes.get(i);
            current.setNext(next);
        }
        // Callers only ever reach the first node, so the list order decides which handler gets the
        // first chance.
        rootNode = nodes.get(0);
    }

    public ResponseEntity<ErrorResultResource> process(Exception exception) {
        return rootNode.handleException(exception);
    }
}
