package com.selmefen.sdk;

/**
 * Notification constants shared by the SDK. Nothing of it is used yet.
 */
interface NotificationConstants {
}
