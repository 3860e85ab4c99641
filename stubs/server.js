// Stand-in for the chat app's backend, which can't be had here: a small REST + Socket.IO server
// that keeps everything in memory. Start: node stubs/server.js [seed.json]; listens on PORT (3000).
const crypto = require('crypto');
const fs = require('fs');
const http = require('http');
const path = require('path');
const express = require('express');
const jwt = require('jsonwebtoken');
const { Server } = require('socket.io');

const seed = JSON.parse(fs.readFileSync(process.argv[2] || path.join(__dirname, 'seed.json'), 'utf8'));
const users = seed.users;
const conversations = seed.conversations;
const messages = [];
const registerCodes = new Map(); // email -> code
const biometricKeys = new Map(); // userId -> {publicKey, credentialId}
const challenges = new Map(); // email -> challenge
const secret = crypto.randomBytes(32); // tokens last as long as the process

const app = express();
app.use(express.json());
const server = http.createServer(app);
const io = new Server(server);

const tokenFor = (user) => jwt.sign({ userId: user.id }, secret, { algorithm: 'HS256' });
const userByEmail = (email) => users.find((u) => u.email === email);

app.post('/auth/login', (req, res) => {
  const user = userByEmail(req.body.email);
  if (!user || user.password !== req.body.password) return res.sendStatus(401);
  res.json({ token: tokenFor(user) });
});

app.post('/auth/register/code', (req, res) => {
  const email = String(req.body.email || '').trim();
  if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) return res.sendStatus(400);
  const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
  registerCodes.set(email, code);
  console.log(`register code for ${email}: ${code}`);
  res.json({ message: 'Code sent' });
});

app.get('/auth/biometric/challenge', (req, res) => {
  const user = userByEmail(req.query.email);
  if (!user || !biometricKeys.has(user.id)) return res.sendStatus(404);
  const challenge = crypto.randomBytes(32).toString('base64');
  challenges.set(user.email, challenge);
  res.json({ challenge });
});

app.post('/auth/biometric/login', (req, res) => {
  const { email, signature, credentialId } = req.body;
  const user = userByEmail(email);
  const challenge = challenges.get(email);
  const stored = user && biometricKeys.get(user.id);
  if (!challenge || !stored || stored.credentialId !== credentialId) return res.sendStatus(401);
  challenges.delete(email);
  let valid = false;
  try {
    const key = crypto.createPublicKey({ key: Buffer.from(stored.publicKey, 'base64'), format: 'der', type: 'spki' });
    valid = crypto.verify('sha256', Buffer.from(challenge, 'utf8'), key, Buffer.from(String(signature), 'base64'));
  } catch (e) {}
  if (!valid) return res.sendStatus(401);
  res.json({ token: tokenFor(user) });
});

// Every route below needs a valid Bearer token.
app.use((req, res, next) => {
  const match = /^Bearer (.+)$/.exec(req.headers.authorization || '');
  try {
    req.userId = jwt.verify(match[1], secret, { algorithms: ['HS256'] }).userId;
    next();
  } catch (e) {
    res.sendStatus(401);
  }
});

app.post('/auth/biometric/register', (req, res) => {
  biometricKeys.set(req.userId, { publicKey: req.body.publicKey, credentialId: req.body.credentialId });
  res.json({ message: 'Biometric registered' });
});

app.get('/users/me', (req, res) => {
  const { password, ...user } = users.find((u) => u.id === req.userId);
  res.json(user);
});

app.get('/conversations', (req, res) => {
  res.json(conversations.filter((c) => c.members.includes(req.userId)).map(({ id, name }) => ({ id, name })));
});

const isMember = (conversationId, userId) =>
  conversations.some((c) => c.id === conversationId && c.members.includes(userId));

app.get('/messages/:conversationId', (req, res) => {
  if (!isMember(req.params.conversationId, req.userId)) return res.sendStatus(403);
  res.json(messages.filter((m) => m.conversationId === req.params.conversationId).reverse());
});

app.post('/messages', (req, res) => {
  const { conversationId, content } = req.body;
  if (!isMember(conversationId, req.userId)) return res.sendStatus(403);
  const message = {
    id: crypto.randomUUID(),
    conversationId,
    content,
    message_type: 'text',
    sent_at: new Date().toISOString(),
    sender_id: req.userId,
    attachments: [],
  };
  messages.push(message);
  io.to(conversationId).emit('newMessage', message);
  res.status(201).json(message);
});

io.on('connection', (socket) => {
  socket.on('joinConversation', (id) => socket.join(String(id)));
  socket.on('leaveConversation', (id) => socket.leave(String(id)));
});

const port = Number(process.env.PORT || 3000);
server.listen(port, () => console.log(`stub server listening on ${port}`));
